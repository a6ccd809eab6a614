/*
 * Data holder for one puzzle: an id, a category, the answer, four clues and the letter pool
 * offered for building the answer; only the letters can change after construction.
 */
package de.bridarix.vierhinweiseeinort;

public class Level {
	private	String	category;
	private String	answer;
	/**
	 * Pool of selectable letters; LevelsDataSource builds it from the answer plus random padding
	 * and sets it through setLetters before storing.
	 */
	private String	letters;
	private String	clue1;
	private String	clue2;
	private String	clue3;
	private String	clue4;
	private int		id;
	public String getCategory() {
		return category;
	}
	
	public String getAnswer() {
		return answer;
	}
	public String getLetters() {
		return letters;
	}
	public String getClue1() {
		return clue1;
	}
	public String getClue2() {
		return clue2;
	}
	public String getClue3() {
		return clue3;
	}
	public String getClue4() {
		return clue4;
	}
	public int getId() {
		return id;
	}

	public Level(int id, String category, String answer, String letters,
			String clue1, String clue2, String clue3, String clue4) {
		this.id = id;
		this.category = category;
		this.answer = answer;
		this.letters = letters;
		this.clue1 = clue1;
		this.clue2 = clue2;
		this.clue3 = clue3;
		this.clue4 = clue4;
	}
	
	public void setLetters(String letters) {
		this.letters = letters;
	}
	


}
